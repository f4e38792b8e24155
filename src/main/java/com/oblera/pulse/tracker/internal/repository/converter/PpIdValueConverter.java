/*
 * Converts PpIdValues to and from a JSON string with Gson, as a pair of Room type converters, so
 * the object can be stored in one text column and rebuilt when the row is read.
 */
package com.oblera.pulse.tracker.internal.repository.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblera.pulse.tracker.advertising.PpIdValues;

import java.lang.reflect.Type;

public class PpIdValueConverter {

  @androidx.room.TypeConverter
  public PpIdValues toPpIdValuesFromJson(String jsonString) {
    final Type ppIdType = new TypeToken<PpIdValues>() {}.getType();
    return (PpIdValues) new Gson().fromJson(jsonString, TypeToken.get(ppIdType));
  }

  @androidx.room.TypeConverter
  public String fromPpIdValueToJson(PpIdValues ppId) {
    return new Gson().toJson(ppId);
  }
}

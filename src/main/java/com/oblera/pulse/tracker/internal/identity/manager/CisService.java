/*
 * Retrofit interface that POSTs an Identity to an absolute URL given per call and reads an
 * Identity back, always with an Origin: null header.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.internal.repository.Identity;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

interface CisService {
    @POST
    @Headers("Origin: null")
    Call<Identity> identify(@Url String url, @Body Identity request);
}

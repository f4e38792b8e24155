/*
 * Supplies Retrofit with a converter that turns the configuration response body into a
 * Configuration, using the configured name and company belonging. responseBodyConverter claims
 * only the Configuration type and leaves every other type to later factories.
 */
package com.oblera.pulse.tracker.internal.config;

import com.oblera.pulse.tracker.environment.CompanyBelonging;
import com.oblera.pulse.tracker.internal.repository.Configuration;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

class ConverterFactory extends Converter.Factory {

    private final String configurationName;
    private final CompanyBelonging companyBelonging;

    public static class ResponseConverter implements Converter<ResponseBody, Configuration> {

        private final String configurationName;
        private final CompanyBelonging companyBelonging;

        @Override
        public Configuration convert(ResponseBody responseBody) {
            Configuration configuration;
            try {
                // Reads the whole body as a string and passes it to ConfigurationConverter with
                // the belonging and name. If reading the body fails with IOException, the built-in
                // configuration for this company belonging is returned instead.
                configuration = ConfigurationConverter.INSTANCE.convertConfiguration(responseBody.string(), companyBelonging, configurationName);
            } catch (IOException e) {
                configuration = ConfigurationConstants.INSTANCE.getConfigurationBasedOnCompanyBelonging(companyBelonging);
            }
            return configuration;
        }

        public ResponseConverter(String configurationName, CompanyBelonging companyBelonging) {
            this.configurationName = configurationName;
            this.companyBelonging = companyBelonging;
        }
    }

    @Override
    public Converter responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit this factory declines the type, so Retrofit moves on to
        // the next factory.
        return (type == null || type != Configuration.class || retrofit == null) ? null : new ResponseConverter(configurationName, companyBelonging);
    }

    public ConverterFactory(String configurationName, CompanyBelonging companyBelonging) {
        this.configurationName = configurationName;
        this.companyBelonging = companyBelonging;
    }

}

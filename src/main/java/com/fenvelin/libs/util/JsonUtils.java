package com.fenvelin.libs.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The one Jackson mapper of the app: unknown properties are ignored, null fields are not written,
 * dates travel as epoch milliseconds (ISO-8601 strings are read too).
 */
public class JsonUtils {

    private static ObjectMapper sMapper;

    public static synchronized ObjectMapper getObjectMapper() {
        if (sMapper == null) {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            sMapper = mapper;
        }
        return sMapper;
    }
}

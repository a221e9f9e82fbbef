package com.fenvelin.ssoclient.sityapi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The SSO client's name for the API answer envelope: com.fenvelin.libs.sityapi.json's.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JSONResponse extends com.fenvelin.libs.sityapi.json.JSONResponse {
}

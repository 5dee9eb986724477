/*
 * Defines one public static constant holding a base HTTPS URL.
 */
package com.hq.tutor.network;

public class ApiConfig {
    public static final String BASE_URL = "https://api.service.example";
}

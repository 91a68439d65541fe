/*
 * Checked exception that carries an HTTP status code, or 600 when no network is available.
 */
package com.galrotec.network.http;

public class HttpResponseException extends Exception {
    private int statusCode = 200;
    
    public HttpResponseException(int code){
        this.statusCode = code;
    }
    
}

/*
 * Checked exception that carries the HTTP status code of a failed request.
 */
package com.galrotec.net;

public class HttpResponseException extends Exception 
{
	private int statusCode = 200;

	public HttpResponseException(int statusCode) 
	{
		this.statusCode = statusCode;
	}
}

/*
 * Marker interface with no members, implemented by NetClient.
 */
package com.galrotec.net;

public interface ICommunicator
{
}

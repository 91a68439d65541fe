/*
 * Empty final class with no fields or methods, named after Msg.
 */
package MRSS.cannon;

public final class MsgHolder
{
}

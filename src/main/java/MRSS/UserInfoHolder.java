/*
 * Empty final class with no fields or methods, named after UserInfo.
 */
package MRSS;

public final class UserInfoHolder
{
}

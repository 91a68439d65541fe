package MRSS;

/**
 * RSS分组
 *
 **/
public final class RSS_GroupHolder
{
}

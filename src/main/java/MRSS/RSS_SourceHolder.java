package MRSS;

/**
 * RSS源
 *
 **/
public final class RSS_SourceHolder
{
}

package MRSS;

/**
 * RSS摘要
 *
 **/
public final class RSS_SummaryHolder
{
}

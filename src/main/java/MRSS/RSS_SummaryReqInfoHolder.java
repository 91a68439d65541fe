package MRSS;

/**
 * 获取RSS摘要详细信息请求单元
 *
 **/
public final class RSS_SummaryReqInfoHolder
{
}

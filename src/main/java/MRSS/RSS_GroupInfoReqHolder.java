package MRSS;

/**
 * 获取RSS分组详细信息请求单元
 *
 **/
public final class RSS_GroupInfoReqHolder
{
}

package MRSS;

/**
 * 获取RSS分组详细信息返回单元
 *
 **/
public final class RSS_GroupInfoResHolder
{
}

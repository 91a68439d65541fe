/*
 * Abstract callback base holding five operation names, listed in ASCII order, and a GBK encoding.
 */
package MRSS;

public abstract class NewsInfoPrxCallback extends com.qq.taf.proxy.ServantProxyCallback
{
    protected String[] operationNames = new String[] { "getRSSList", "getSummary", "getSummaryByGroup", "getSummaryUpdate", "get_info" };
    protected String encoding = "GBK";
}

/*
 * Proxy class that narrows taf_hash's return type to NewsInfoPrxHelper, passing the hash to the
 * base first.
 */
package MRSS;

/**
 * 资讯接口
 *
 **/
public final class NewsInfoPrxHelper extends com.qq.taf.proxy.ServantProxy implements NewsInfoPrx
{

    protected String encoding = "GBK";

    @Override
    public NewsInfoPrxHelper taf_hash(int hash)
    {
        super.taf_hash(hash);
        return this;
    }
}

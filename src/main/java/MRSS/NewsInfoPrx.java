package MRSS;

/**
 * 资讯接口
 *
 **/
public interface NewsInfoPrx
{
}

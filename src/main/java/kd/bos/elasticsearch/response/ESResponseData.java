package kd.bos.elasticsearch.response;

/**
 * ES服务器返回的数据，不同的操作类型数据不同，需要继承这个数据，比如SaveReponse
 */
public abstract class ESResponseData {

}

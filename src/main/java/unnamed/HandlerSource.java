package unnamed;

/**
 * 广告信息处理器工厂：按广告类型的加载器缓存池
 */
public interface HandlerSource {
}

package unnamed;

/**
 * 适配器工厂：按广告类型的加载器缓存池
 */
public interface AdapterSource {
}

/*
 * Mutable statistics for one loader. The cache path stays null and the bid price 0.0 until their
 * setters run.
 */
package unnamed;

/**
 * 一个加载器的统计数据
 */
public class StatisticsAdBean {
    private String cachePath;
    private double bidPrice;

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public double getBidPrice() {
        return bidPrice;
    }

    public void setBidPrice(double bidPrice) {
        this.bidPrice = bidPrice;
    }
}

/*
 * Describes one ad position by its type, position ID and virtual position ID, plus a group of
 * helper positions that bid with it. XYAdHandler.getAdBizKey uses the type as the cache request
 * key.
 */
package com.xiang.yun.major.adcore.ad.data;

import java.util.Arrays;
import java.util.List;

/**
 * 广告位配置
 */
public class PositionConfigBean {
    private final String adPositionType;
    private final String adPosId;
    private final String vAdPosId;
    private final List<PositionConfigBean> multiBidPositionConfigList;

    /**
     * @param adPositionType 广告类型
     * @param adPosId        广告位ID
     * @param vAdPosId       虚拟广告位ID
     * @param helperBidding  协同竞价组的广告位配置
     */
    public PositionConfigBean(String adPositionType, String adPosId, String vAdPosId, PositionConfigBean... helperBidding) {
        this.adPositionType = adPositionType;
        this.adPosId = adPosId;
        this.vAdPosId = vAdPosId;
        // Arrays.asList wraps the varargs array as a fixed-size list in the order given. With no
        // helpers the list is empty and hasHelperBiddingGroup returns false.
        this.multiBidPositionConfigList = Arrays.asList(helperBidding);
    }

    public String getAdPositionType() {
        return adPositionType;
    }

    public String getAdPosId() {
        return adPosId;
    }

    public String getVAdPosId() {
        return vAdPosId;
    }

    public List<PositionConfigBean> getMultiBidPositionConfigList() {
        return multiBidPositionConfigList;
    }

    public boolean hasHelperBiddingGroup() {
        return !multiBidPositionConfigList.isEmpty();
    }
}

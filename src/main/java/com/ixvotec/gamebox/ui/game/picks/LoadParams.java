package com.ixvotec.gamebox.ui.game.picks;

import com.ixvotec.gamebox.ui.game.data.AdData;

/**
 * 加载参数
 */
public class LoadParams {

    /**
     * Marks an unset parameter. paramD defaults to 0 instead.
     */
    public static final int NO_VALUE = -1;

    public String reqA;

    public String reqB;

    public int paramB = NO_VALUE;

    public int paramC = NO_VALUE;

    public int paramD = 0;

    public int paramE = NO_VALUE;

    /**
     * 该广告对应的广告数据
     */
    public AdData ad = null;

}

package com.ixvotec.gamebox.ui.game.picks;

import com.ixvotec.gamebox.ui.game.data.AdData;

/**
 * 加载参数
 */
public class LoadParams {

    /**
     * Marks an unset parameter. count defaults to 0 instead.
     */
    public static final int NO_VALUE = -1;

    public String typeArray;

    public String reqB;

    public int position = NO_VALUE;

    public int adType = NO_VALUE;

    public int count = 0;

    public int offset = NO_VALUE;

    /**
     * 该广告对应的广告数据
     */
    public AdData ad = null;

}

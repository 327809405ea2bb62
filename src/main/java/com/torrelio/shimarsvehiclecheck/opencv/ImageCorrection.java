package com.torrelio.shimarsvehiclecheck.opencv;

import java.io.File;

/**
 * 图像矫正基类
 *
 * <p>
 * 图像矫正是为了将图片纠正为正常角度的图像。
 * </p>
 */
public abstract class ImageCorrection {
    /**
     * 图像矫正处理
     * @param input 原图
     * @param output 输出
     * @return 矫正成功返回true
     */
    public abstract boolean process(File input, File output);
}

/*
 * Straightens a large four-sided shape in a photo. The steps run in this order: PreProcess builds
 * an edge map, GetMaxContour finds the corners, ReorderPoints orders them, and PerspectiveTrans
 * warps them to fill the original frame. A 5-pixel border is then trimmed and the result is
 * written out. process returns false when no suitable shape is found, and true otherwise, without
 * checking the write.
 */
package com.torrelio.shimarsvehiclecheck.opencv;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.opencv.core.Mat;
import org.opencv.core.MatOfInt4;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class CandyCorrection extends ImageCorrection {
    private static Mat PreProcess(Mat image) {
        Mat imgInput = image.clone();
        Mat imgPreProcess = image.clone();

        // 转为灰度图
        Imgproc.cvtColor(imgInput, imgPreProcess, Imgproc.COLOR_BGR2GRAY);

        // 高斯模糊
        Size ksize = new Size(5, 5);
        Imgproc.GaussianBlur(imgPreProcess, imgPreProcess, ksize, 3, 0);

        // Canny操作
        Imgproc.Canny(imgPreProcess, imgPreProcess, 30, 180);

        // 膨胀操作
        Mat element = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3, 3));
        // Dilation joins small breaks in the Canny edges, so findContours can trace a closed outer
        // outline instead of fragments.
        Imgproc.dilate(imgPreProcess, imgPreProcess, element);

        return imgPreProcess;
    }

    private static Point[] GetMaxContour(Mat imgInput) {
        // 获取轮廓
        List<MatOfPoint> contours = new ArrayList<>();
        MatOfInt4 hierarchy = new MatOfInt4();

        Imgproc.findContours(imgInput, contours, hierarchy, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
        MatOfPoint2f[] conPoly = new MatOfPoint2f[contours.size()];
        for(int i=0;i<conPoly.length;i++) {
            conPoly[i] = new MatOfPoint2f();
        }

        MatOfPoint2f biggest = null;
        double maxArea = 0;

        // Outlines smaller than a quarter of the image are never considered. For example, a
        // 1000x800 image needs an area of at least 200000 pixels.
        double minArea = imgInput.size().height * imgInput.size().width * 0.25;
        for (int i = 0; i < contours.size(); i++) {
            // 计算面积
            double area = Imgproc.contourArea(contours.get(i));

            if(area >= minArea) {
                // 近似轮廓点
                double peri = Imgproc.arcLength(new MatOfPoint2f(contours.get(i).toArray()),true);
                MatOfPoint2f matOfPoint2f = new MatOfPoint2f(contours.get(i).toArray());
                // The tolerance is 2% of the perimeter, for example 40 pixels for a 2000-pixel
                // outline, so a slightly wavy side collapses to one straight edge.
                Imgproc.approxPolyDP(matOfPoint2f, conPoly[i], 0.02*peri, true);
                // Only outlines that reduce to exactly four vertices qualify. The largest one
                // wins, and null is returned when none qualifies.
                if (area > maxArea && conPoly[i].total() == 4) {
                    biggest = conPoly[i];
                    maxArea = area;
                }
            }
        }

        if (biggest != null) {
            return biggest.toArray();
        }

        return null;
    }

    /**
     * The top-left corner has the smallest x+y and the bottom-right the largest, while the
     * top-right has the largest x−y and the bottom-left the smallest. For example, (10,10),
     * (90,12), (8,95), (92,98) give sums 20, 102, 103, 190 and differences 0, 78, −87, −6, which
     * order them as listed. Only the first four points are read, values are truncated to int, and
     * indexOf takes the first match on a tie.
     */
    private static Point[] ReorderPoints(Point[] myPoints) {
        Point[] myPointsNew = new Point[4];

        Vector<Integer> addition = new Vector<>(myPoints.length);
        Vector<Integer> subtraction = new Vector<>(myPoints.length);

        for (int i = 0; i < 4; i++) {
            addition.add((int)(myPoints[i].x + myPoints[i].y));
            subtraction.add((int)(myPoints[i].x - myPoints[i].y));
        }

        // 顺序: 左上, 右上, 左下, 右下
        myPointsNew[0] = myPoints[addition.indexOf(Collections.min(addition))].clone();
        myPointsNew[1] = myPoints[subtraction.indexOf(Collections.max(subtraction))].clone();
        myPointsNew[2] = myPoints[subtraction.indexOf(Collections.min(subtraction))].clone();
        myPointsNew[3] = myPoints[addition.indexOf(Collections.max(addition))].clone();

        return myPointsNew;
    }

    private static Mat PerspectiveTrans(Mat img, Point[] corners, float w, float h) {
        Mat imgTrans = img.clone();

        Point[] pts1 = {
                corners[0],
                corners[1],
                corners[2],
                corners[3]
        };

        // Target corners follow the order ReorderPoints produces, so each detected corner lands on
        // the matching corner of a w by h image.
        Point[] pts2 = {
                new Point(0.0f, 0.0f),
                new Point(w,0.0f),
                new Point(0.0f,h),
                new Point(w, h),
        };

        Mat matrix = Imgproc.getPerspectiveTransform(new MatOfPoint2f(pts1), new MatOfPoint2f(pts2));
        Imgproc.warpPerspective(img, imgTrans, matrix, new Size(w, h));

        return imgTrans;
    }


    @Override
    public boolean process(File inputFile, File outputFile) {
        String inputImagePath = inputFile.getAbsolutePath();

        // 读取输入图片
        Mat imageOrigin = Imgcodecs.imread(inputImagePath);
        // The original size serves as both the warp target and the final size, so the output keeps
        // the input's dimensions whatever the shape's proportions.
        int origin_width = (int) imageOrigin.size().width;
        int origin_height = (int) imageOrigin.size().height;

        // 预处理
        Mat imagePreprocess = PreProcess(imageOrigin);

        // 寻找并重新排列四个角的坐标
        Point[] originPoints = GetMaxContour(imagePreprocess);
        if (originPoints == null) {
            return false;
        }

        // 透视拉伸
        originPoints = ReorderPoints(originPoints);

        Mat imageTrans = PerspectiveTrans(imageOrigin, originPoints, origin_width, origin_height);

        // 裁剪
        int cropVal = 5;
        // Negative adjustROI values shrink the view by 5 pixels on every side. resize then scales
        // it back up, so a 1000x800 image becomes 990x790 and returns to 1000x800.
        Mat imageCrop = imageTrans.adjustROI(-cropVal, -cropVal, -cropVal, -cropVal);

        Imgproc.resize(imageCrop, imageCrop, new Size(origin_width, origin_height));

        // 保存结果
        String output = outputFile.getAbsolutePath();

        Imgcodecs.imwrite(output, imageCrop);

        return true;
    }
}

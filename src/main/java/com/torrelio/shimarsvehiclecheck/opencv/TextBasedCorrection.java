/*
 * Levels a tilted photo using its most common straight-line direction. PreProcess builds an edge
 * map, GetAngle finds long segments and picks the angle that occurs most often, and RotateBound
 * turns the original image by the opposite amount before it is written out. When no lines are
 * found, the angle is 0 and the image is written back unrotated. process returns true once these
 * steps finish.
 */
package com.torrelio.shimarsvehiclecheck.opencv;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class TextBasedCorrection extends ImageCorrection {
    /**
     * Uses the same edge pipeline as the contour-based correction, but with a 3x3 blur and Canny
     * thresholds of 50 and 150.
     */
    private static Mat PreProcess(Mat image) {
        Mat imgInput = image.clone();
        Mat imgPreProcess = image.clone();

        // 转为灰度图
        Imgproc.cvtColor(imgInput, imgPreProcess, Imgproc.COLOR_BGR2GRAY);

        // 高斯模糊
        Size ksize = new Size(3, 3);
        Imgproc.GaussianBlur(imgPreProcess, imgPreProcess, ksize, 3, 0);

        // Canny操作
        Imgproc.Canny(imgPreProcess, imgPreProcess, 50, 150);

        // 膨胀操作
        Mat element = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3, 3));
        Imgproc.dilate(imgPreProcess, imgPreProcess, element);

        return imgPreProcess;
    }

    private static double GetAngle(Mat image) {
        int minLen = (int) Math.min(image.size().width, image.size().height);

        Mat lines = new Mat();
        // Segments must be at least half the shorter side long, and gaps of up to a tenth of it
        // are bridged. For example, a 600x800 image needs 300-pixel segments and joins across
        // 60-pixel gaps, with 30 votes required.
        Imgproc.HoughLinesP(image, lines, 1, Math.PI / 180, 30, minLen / 2.0, minLen / 10.0);

        System.out.println("HoughLinesCount:" + lines.rows());

        List<Double> angles = new ArrayList<>();
        for (int i = 0; i < lines.rows(); i++) {
            double[] pt = lines.get(i, 0);
            double x1 = pt[0];
            double y1 = pt[1];
            double x2 = pt[2];
            double y2 = pt[3];
            double angle = CalculateAngle(x1, y1, x2, y2);
            angles.add(angle);
        }

        // 取出现次数最多的角度
        Map<Double, Long> angleCounts = angles.stream().collect(Collectors.groupingBy(d -> d, Collectors.counting()));

        long maxAngleCount = 0;
        double maxAngle = 0;

        for (Map.Entry<Double, Long> data: angleCounts.entrySet()) {
            if (data.getValue() > maxAngleCount) {
                maxAngleCount = data.getValue();
                maxAngle = data.getKey();
            }
        }

        return maxAngle;
    }

    /**
     * The y difference is negated because image y grows downward, so a segment rising to the right
     * gets a positive angle, within [−90, 90]. For example, (0,100) to (100,0) gives k=1 and 45
     * degrees.
     */
    private static double CalculateAngle(double x1, double y1, double x2, double y2) {
        double angle = 0;
        if (x2 - x1 == 0) {
            angle = 90;
        } else if (y2 - y1 == 0) {
            angle = 0;
        } else {
            // 斜率
            double k = -(y2 - y1) / (x2 - x1);
            angle = Math.atan(k) * 180 / Math.PI;
        }
        return angle;
    }

    /**
     * Folds the angle into [-45, 45], the smallest turn that levels the edge. For example, -30
     * stays -30, -80 becomes 10, and 90 becomes 0.
     */
    private static Mat RotateBound(Mat image, double angle) {
        while (angle < -45) {
            angle += 90;
        }
        while (angle > 45) {
            angle -= 90;
        }

        double r = Math.abs(angle) / 180 * Math.PI;
        int h = image.height();
        int w = image.width();

        // This is the bounding box of the rotated image. For example, 800x600 at 10 degrees gives
        // about 892x729, and ratio is then min(600/729, 800/892), about 0.823.
        int target_width = (int) (w * Math.cos(r) + h * Math.sin(r));
        int target_height = (int) (w * Math.sin(r) + h * Math.cos(r));

        double ratio = Math.min(h / (double)target_height, w / (double)target_width);

        Mat smImg = image.clone();
        // The canvas is enlarged by 1/ratio and the rotation shrinks the content by ratio, so the
        // turned image fits with room for its corners. In the example, the output is about 972x729
        // rather than 800x600.
        Imgproc.resize(image, smImg, new Size(w /ratio, h/ratio));

        double cx = smImg.width() / 2.0;
        double cy = smImg.height() / 2.0;

        Point center = new Point(cx, cy);

        Mat M = Imgproc.getRotationMatrix2D(center, angle, ratio);

        Mat dst = new Mat();
        // Areas the rotated image does not cover are filled with black.
        Imgproc.warpAffine(smImg, dst, M, smImg.size(), Imgproc.INTER_LINEAR, Core.BORDER_CONSTANT, Scalar.all(0));

        return dst;
    }

    @Override
    public boolean process(File inputFile, File outputFile) {
        String inputImagePath = inputFile.getAbsolutePath();

        // 读取输入图片
        Mat imageOrigin = Imgcodecs.imread(inputImagePath);

        // 预处理
        Mat imagePreprocess = PreProcess(imageOrigin);

        double angle = GetAngle(imagePreprocess);
        // getRotationMatrix2D turns positive angles counterclockwise, so negating the measured
        // slope turns the dominant lines back to horizontal.
        Mat result = RotateBound(imageOrigin, -angle);

        String output = outputFile.getAbsolutePath();
        Imgcodecs.imwrite(output, result);

        return true;
    }
}

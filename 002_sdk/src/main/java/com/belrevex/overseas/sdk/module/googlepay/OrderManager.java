package com.belrevex.overseas.sdk.module.googlepay;

import com.belrevex.overseas.sdk.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The file of consumed Google purchases whose server verification has not succeeded yet, one
 * "orderId||originalJson||signature" line each.
 */
public class OrderManager {

    /**
     * The file's lines; empty when the file does not exist or cannot be read.
     */
    public static Vector<String> readFailedOrderArgs(String path) {
        Vector<String> orders = new Vector<>();
        if (!new File(path).exists()) {
            return orders;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty()) {
                    orders.add(line);
                }
            }
        } catch (Exception e) {
            LogUtil.e("read failed orders", e);
        }
        return orders;
    }

    /**
     * Adds one purchase to the list and writes the list to the file.
     */
    public static void saveFailedOrderArgs(String path, String orderId, String originalJson, String signature, Vector<String> failedOrder) {
        failedOrder.add(orderId + "||" + originalJson + "||" + signature);
        saveFailedOrder(path, failedOrder);
    }

    public static void saveFailedOrder(String path, Vector<String> failedOrder) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
            for (String order : failedOrder) {
                writer.write(order + "\n");
            }
        } catch (Exception e) {
            LogUtil.e("save failed orders", e);
        }
    }
}

package com.fenvolin.feelike.been;

/**
 * <pre>
 * desc   : 无返回内容的操作结果
 * </pre>
 */
public class NormalResult {
}

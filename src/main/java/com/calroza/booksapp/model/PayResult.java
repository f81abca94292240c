/*
 * Splits an Alipay result string on semicolons and keeps the values of its three known keys. A
 * null input leaves all three null, and toString writes them back in the same shape.
 */
package com.calroza.booksapp.model;

/**
 * Alipay's answer "resultStatus={9000};memo={...};result={...}" taken apart.
 */
public class PayResult {
    private String resultStatus;
    private String memo;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // A part must look like key={value}. A part without "={" or not ending in "}" is skipped,
        // and unknown keys are ignored. For "memo={ok}", start is 4 and value is "ok".
        for (String part : rawResult.split(";")) {
            int start = part.indexOf("={");
            if (start < 0 || !part.endsWith("}")) {
                continue;
            }
            String value = part.substring(start + 2, part.length() - 1);
            switch (part.substring(0, start)) {
                case "resultStatus":
                    resultStatus = value;
                    break;
                case "memo":
                    memo = value;
                    break;
                case "result":
                    result = value;
                    break;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}

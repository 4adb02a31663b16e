/*
 * Parses a raw result string of semicolon-separated key={value} pairs into the resultStatus,
 * result and memo fields, and toString writes them back in the same form.
 */
package com.letv.yiboxuetang.model;

import android.text.TextUtils;

public class ZhifubaoPayResult
{
	// 返回码
	public String resultStatus;
	// 返回结果
	public String result;
	// 返回描述
	public String memo;

	public ZhifubaoPayResult(String rawResult)
	{
		// Null or empty input leaves all three fields null.
		if (TextUtils.isEmpty(rawResult))
			return;

		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams)
		{
			if (resultParam.startsWith("resultStatus"))
			{
				resultStatus = gatValue(resultParam, "resultStatus");
			}
			if (resultParam.startsWith("result"))
			{
				result = gatValue(resultParam, "result");
			}
			if (resultParam.startsWith("memo"))
			{
				memo = gatValue(resultParam, "memo");
			}
		}
	}

	/**
	 * Takes the text after key={ up to the last closing brace in the piece, so memo={x} with key
	 * memo yields x.
	 */
	private String gatValue(String content, String key)
	{
		String prefix = key + "={";
		return content.substring(content.indexOf(prefix) + prefix.length(),
				content.lastIndexOf("}"));
	}

	@Override
	public String toString()
	{
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={"
				+ result + "}";
	}
}

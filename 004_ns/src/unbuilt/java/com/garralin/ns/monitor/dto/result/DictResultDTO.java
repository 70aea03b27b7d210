/*
 * Holds one dictionary entry as display text and its value.
 */
package com.garralin.ns.monitor.dto.result;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class DictResultDTO {

	/**
	 * 字典文本
	 */
    private String itemText;

	/**
	 * 字典值
	 */
	protected String itemValue;

}

package com.zalneren.phone.params.persists;

import org.simpleframework.xml.Root;

/**
 * Response of LemiBookService; no screen reads its content.
 */
@Root(strict = false)
public class Category {
}

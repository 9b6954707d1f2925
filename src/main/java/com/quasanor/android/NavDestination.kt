/*
 * Bundle key under which destinations store and read a page number.
 */
package com.quasanor.android

const val PAGE_NO = "page_no"

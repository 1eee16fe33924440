package com.mivonia.professionalChinese.model;

/**
 * The breadcrumb of a topic page.
 */
public class TopicBreadScrumValues {

}

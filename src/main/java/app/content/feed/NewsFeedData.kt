/*
 * One page of feed results, with first-page and more-available flags.
 */
package app.content.feed

import com.prineto.project.talkwoo.bean.Content

data class NewsFeedData(
    val data: List<Content>,
    val isRefresh: Boolean,
    val hasMore: Boolean
)

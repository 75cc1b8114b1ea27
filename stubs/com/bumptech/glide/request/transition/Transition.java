// Stand-in for Glide (com.github.bumptech.glide:glide, an AAR): the (unused) animation between placeholder and resource.
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}

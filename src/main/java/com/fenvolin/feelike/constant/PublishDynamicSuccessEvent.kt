/*
 * Holds no data, so only the event's type carries meaning.
 */
package com.fenvolin.feelike.constant

class PublishDynamicSuccessEvent {
}

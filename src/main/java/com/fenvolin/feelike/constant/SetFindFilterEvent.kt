/*
 * Has no fields or methods, so only its type carries meaning.
 */
package com.fenvolin.feelike.constant

class SetFindFilterEvent {
}

/*
 * Pairs an int code with the message, and extends IOException, so IOException handlers also catch
 * it.
 */
package tv.tordavan.client

import java.io.IOException

class ApiException(val code: Int, message: String) : IOException(message)

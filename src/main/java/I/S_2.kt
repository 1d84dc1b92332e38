/*
 * Declares an interface of two methods that take no arguments and return nothing.
 */
package I

interface S_2 {
    fun b()

    fun c()
}

/*
 * Turns a per-item key function into an index-based one: invoke(i) returns key(items[i]).
 */
package com.fentalin.jiazheng.screens

class ItemKeyLambda(
                private val key: (Any) -> Any,
                private val items: List<Any>,
            ) : Function1<Int, Any> {
                override fun invoke(index: Int): Any = key(items[index])
            }

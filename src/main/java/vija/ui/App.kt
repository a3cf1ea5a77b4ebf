package vija.ui

/** One theme of the catalog: name, package, thumbnail URL, downloads, rating and publish time. */
class App(val t: String, val p: String, val u: String, val d: Int, val r: Float, val time: Long)

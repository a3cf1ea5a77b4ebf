package vija.ui

/** One theme of the catalog: name, package, thumbnail URL, downloads, rating and publish time. */
class App(val name: String, val packageName: String, val thumbUrl: String, val downloads: Int, val rating: Float, val time: Long)

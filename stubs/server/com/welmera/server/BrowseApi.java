package com.welmera.server;

/** BrowseApi of the backend replacement. */
class BrowseApi {

	static void register(StubServer server) {
	}
}

package com.welmera.server;

/** ImageApi of the backend replacement. */
class ImageApi {

	static void register(StubServer server) {
	}
}

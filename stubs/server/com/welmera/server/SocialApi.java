package com.welmera.server;

/** SocialApi of the backend replacement. */
class SocialApi {

	static void register(StubServer server) {
	}
}

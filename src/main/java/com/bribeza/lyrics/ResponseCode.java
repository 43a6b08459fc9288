/*
 * Gives each outcome of the song search and lyrics services the code string it reports, so callers
 * compare getCode() with a response's code string and never parse the number.
 */
package com.bribeza.lyrics;

public enum ResponseCode {
	_Success("000000"),
	SuccessPreciseFromMM("000001"),
	SuccessFuzzyFromMM("000002"),
	FailureMusicId("000003"),

	UnknownError("010001"),
	SignatureInvalid("010003"),
	SignatureExpired("010004"),
	BadEncryption("010005"),

	LyricsNotExisted("020001"),
	SuccessWithTimeline("020002"),
	SuccessWithoutTimeline("020003"),
	SuccessFromOtherClient("020004");

	private final String code;

	ResponseCode(String code) {
		this.code = code;
	}

	public final String getCode() {
		return this.code;
	}
}

package com.ralbefen.common.util;

/**
 * 동기화용 참조 카운터. FileUtil이 같은 파일의 복사를 순서대로 처리할 때 lock 객체로 사용한다.
 */
public class Counter {
	private int count;

	public Counter(int count) {
		this.count = count;
	}

	public synchronized int increase() {
		return ++count;
	}

	public synchronized int decrease() {
		return --count;
	}
}

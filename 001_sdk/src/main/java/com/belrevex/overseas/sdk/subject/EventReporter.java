/*
 * Keeps observers in a list, and report hands the same name and params map to each in the order
 * they were added, so an observer added twice gets every event twice.
 */
package com.belrevex.overseas.sdk.subject;

import com.belrevex.overseas.sdk.api.Observer;
import com.belrevex.overseas.sdk.api.Subject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 事件上报：把每个事件交给所有已订阅的上报渠道
 */
public class EventReporter implements Subject {

    private final List<Observer> observers = new ArrayList<>();

    @Override
    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void report(String eventName, TreeMap<String, String> params) {
        for (Observer observer : observers) {
            observer.update(eventName, params);
        }
    }
}

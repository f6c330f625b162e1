package com.drarifen.universal.dev2018.broadcasters.structures;

import java.util.Observable;

/**
 * Base of every broadcaster (Action*). Subclasses store their payload, call setChanged and then
 * notifyObservers. Observers are kept by Observable, which compares them with equals, so a
 * SabianObserver with an id already present is not added again.
 */
public abstract class SabianObservable extends Observable {
}

/*
 * Tests event batching in Events, ObservableProxy, EventChannel and CompositeEvtRec. Changes are
 * recorded per class channel, merged while paused, and handed to observers on resume, or at once
 * when not paused. Observers read the dispatched record by class, and events they raise during
 * delivery go out in a following dispatch. An EventChannel nets out adds, removes and changes of
 * one object.
 */
package melvotra.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class EventsTest {
	/**
	 * Box is a Shape, so its events land in the Shape channel; Label is unrelated and gets a
	 * channel of its own.
	 */
	static class Shape {}
	static class Box extends Shape {}
	static class Label {}

	@Test
	void observersGetTheEventsOfEachChannelOncePerDispatch() {
		Events events = new Events();
		List<String> seen = new ArrayList<>();
		Box box = new Box();
		Box other = new Box();
		Label label = new Label();
		events.addObserver(e -> {
			IEventRecord<Shape> shapes = e.getEvents(Shape.class);
			seen.add(shapes.getAddedObjs().size() + " added, " + shapes.getChangedObjs("size").size() + " resized, "
					+ e.getEvents(Label.class).isModified());
		});

		events.pause();
		events.added(box);
		// Only other counts as resized on resume, because the size change of box is folded into
		// its add.
		events.changed(other, "size");
		events.changed(box, "size");
		events.changed(label);
		assertTrue(events.willFireOnResume());
		assertTrue(seen.isEmpty(), "nothing is dispatched while paused");
		events.resume();
		assertEquals(List.of("1 added, 1 resized, true"), seen, "an added object is not also changed");

		events.removed(other);
		assertEquals("0 added, 0 resized, false", seen.get(1), "dispatched at once when not paused");
		assertFalse(events.getEvents(Shape.class).isModified(), "cleared after dispatch");

		// pause(false) stops recording as well as dispatch, so the change to box is lost.
		events.pause(false);
		events.changed(box);
		events.resume();
		assertEquals(2, seen.size(), "not recorded while paused without listening");

		// When label changes, this observer raises a general change on box; the first observer
		// sees it next as a Shape change with no resize and no Label change.
		events.addObserver(e -> {
			if (e.getEvents(Label.class).isChanged(label))
				e.changed(box, Events.EVT_GENERAL);
		});
		events.changed(label);
		assertEquals(List.of("0 added, 0 resized, true", "0 added, 0 resized, false"), seen.subList(2, 4),
				"events raised by an observer are dispatched next");
	}

	@Test
	void observableProxyBatchesChangesWhilePaused() {
		// A stub owner; the proxy passes it to observers as the source, which obs checks.
		IObservable owner = new IObservable() {
			public void addObserver(IObserver obs, boolean weak) {}
			public void deleteObserver(IObserver obs) {}
		};
		ObservableProxy proxy = new ObservableProxy(owner);
		List<Object> seen = new ArrayList<>();
		IObserver obs = (o, arg) -> { assertSame(owner, o); seen.add(arg); };
		proxy.addObserver(obs, false);

		proxy.pause();
		proxy.modified("a");
		proxy.modified("b");
		proxy.modified("a");
		assertTrue(seen.isEmpty());
		// Duplicate calls while paused deliver once; resume returns true because events were
		// pending, and a and b come in no fixed order.
		assertTrue(proxy.resume());
		assertEquals(Set.of("a", "b"), Set.copyOf(seen.subList(0, 2)));

		proxy.deleteObserver(obs);
		proxy.modified("c");
		assertEquals(3, seen.size(), "the null event of the resume came last; none after deleting");

		List<Object> late = new ArrayList<>();
		proxy.addObserver((o, arg) -> {
			late.add(arg);
			// e is raised only during delivery of d, since late.size() is 1 only then.
			if ("d".equals(arg) && late.size() == 1) proxy.modified("e");
		}, false);
		proxy.pause();
		proxy.modified("d");
		proxy.modified("f");
		assertTrue(proxy.resume());
		assertEquals(Arrays.asList("d", "e", "f", null), late, "an event raised during delivery is delivered too");
	}

	@Test
	void aChannelNetsOutAddsRemovesAndChangesOfOneObject() {
		EventChannel<Shape> channel = new EventChannel<>(Shape.class, true);
		Box box = new Box();
		Box other = new Box();
		// added returns true when the record changed; a later change or remove of the new object
		// nets out, leaving the channel unmodified.
		assertTrue(channel.added(box));
		assertFalse(channel.changed(box, "size"), "a change of a new object is part of its add");
		assertFalse(channel.removed(box), "removing a new object leaves no event");
		assertFalse(channel.isModified());

		// Changes of other in two properties are dropped once other is removed.
		channel.changed(other, "size", "color");
		assertTrue(channel.removed(other));
		assertTrue(channel.getChanges().isEmpty(), "a removed object has no changes");
		assertTrue(channel.added(other), "an object removed and added again counts as changed");
		assertEquals(Set.of(other), channel.getChangedObjs());
		// The remove-then-add netted out to a change, so only changes remain.
		assertTrue(channel.areChangesOnly());

		// Filtering out other leaves nothing; rejectAll yields the shared EmptyEventRec instance.
		IEventRecord<Shape> none = channel.filter(s -> s != other);
		assertFalse(none.isModified());
		assertSame(EmptyEventRec.INSTANCE, channel.filter(Filters.rejectAll()));
	}

	@Test
	void aCompositeRecordCollectsTheChangesOfAnObjectFromEveryChannel() {
		EventChannel<Shape> sizes = new EventChannel<>(Shape.class, true);
		EventChannel<Shape> colors = new EventChannel<>(Shape.class, true);
		Box box = new Box();
		sizes.changed(box, "size");
		colors.changed(box, "color");
		List<Object> changes = new ArrayList<>();
		// Changes are gathered channel by channel in list order, so size comes before color.
		new CompositeEvtRec<>(List.of(sizes, colors)).getChanges(box, changes);
		assertEquals(List.of("size", "color"), changes);
	}
}

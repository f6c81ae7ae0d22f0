package melvotra.util.stat;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;

import melvotra.units.UnitDouble;

class UrnTest {

	@Test
	void weightedUrnsSampleInProportionToTheirWeights() {
		Map<String, Double> weights = new LinkedHashMap<>();
		weights.put("A", 0.6);
		weights.put("B", 0.3);
		weights.put("C", 0.1);
		IUrn<String> urn = UrnUtil.newUrn(weights);
		assertTrue(urn instanceof InfiniteUrn);
		assertTrue(UrnUtil.newUrn(Map.of("x", 0.5, "y", 0.5)) instanceof Urn, "equal weights give a finite urn");
		assertEquals("A", UrnUtil.getDominant(urn));

		Random rand = new Random(7);
		int a = 0;
		for (int i = 0; i < 10000; i++)
			if (urn.getValue(rand).equals("A"))
				a++;
		assertEquals(6000, a, 200);

		IUrnSampler<String> sampler = urn.getSampler(rand);
		List<String> seq = new ArrayList<>();
		for (int i = 0; i < 10; i++)
			seq.add(sampler.sampleNext());
		assertEquals(6, Collections.frequency(seq, "A"));
		assertEquals(1, Collections.frequency(seq, "C"));

		Urn<String> finite = UrnUtil.makeFinite(urn, 10);
		assertEquals(Map.of("A", 6, "B", 3, "C", 1), finite.getCounts());

		UrnUtil.UrnStats stats = UrnUtil.getUrnStats(new Urn<>(new UnitDouble(1, SI.METER),
				new UnitDouble(400, SI.MILLI(SI.METER)), new UnitDouble(0.1, SI.METER)), () -> null);
		assertEquals(0.1, stats.min.getValue(SI.METER), 1e-12);
		assertEquals(0.5, stats.avg.getValue(SI.METER), 1e-12);

		ICurve uniform = new UniformCurve(new UnitDouble(2, SI.METER), new UnitDouble(6, SI.METER));
		assertEquals(4, uniform.getAvg().getValue(SI.METER));
		for (int i = 0; i < 100; i++) {
			double v = uniform.getValue(rand).getValue(SI.METER);
			assertTrue(v >= 2 && v < 6);
		}
	}

	@Test
	void infiniteUrnsWithTheSameWeightsInAnotherOrderAreSurrogateEqual() {
		Map<String, Double> weights = new LinkedHashMap<>();
		weights.put("A", 0.25);
		weights.put("B", 0.75);
		InfiniteUrn<String> ab = new InfiniteUrn<>(weights);
		weights.remove("A");
		weights.put("A", 0.25);
		InfiniteUrn<String> ba = new InfiniteUrn<>(weights);
		assertEquals(ab, ba);
		assertTrue(ab.surrogateEquals(ba), "the same items with the same weights");
		weights.put("A", 0.75);
		weights.put("B", 0.25);
		assertFalse(ab.surrogateEquals(new InfiniteUrn<>(weights)));
	}
}

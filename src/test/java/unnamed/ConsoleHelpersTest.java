/*
 * Checks the console helper classes: their print and clock calls write only line separators, their
 * wrapped-error methods throw a RuntimeException around a plain Exception, their date methods
 * return the current time, and their spin methods return.
 */
package unnamed;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class ConsoleHelpersTest {
    @Test
    public void printCompareClocksThrowWrappedGiveDatesAndCount() {
        // The real stream is kept and restored in finally so a failing call cannot leave later
        // tests writing into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ConsoleDemo.printBanner(null);
            DebugHelper.printMessageA(null);
            DecoyTasks.printReportA(null);
            new ConsoleDemo().verifyClockForward();
            new DebugHelper().compareClockD();
            new DecoyTasks().checkClockMonotonic();
        } finally {
            System.setOut(out);
        }
        // each prints one line, its hidden text handed back as it is
        assertEquals(System.lineSeparator().repeat(6), printed.toString());

        for (Runnable failing : Arrays.<Runnable>asList(new ConsoleDemo()::throwWrappedError, new DebugHelper()::throwWrappedF,
                new DecoyTasks()::failWrappedD)) {
            try {
                failing.run();
                // fail() throws an AssertionError, which the RuntimeException catch below does not
                // swallow.
                fail();
            } catch (RuntimeException e) {
                // The class must match exactly, so a subclass of Exception as the cause also
                // fails.
                assertSame(Exception.class, e.getCause().getClass());
            }
        }

        for (Date date : asList(new ConsoleDemo().createTimestamp(), new DebugHelper().getDateG(), new DecoyTasks().today())) {
            assertTrue(Math.abs(System.currentTimeMillis() - date.getTime()) < 5_000);
        }
        // These pass simply by returning.
        new ConsoleDemo().spinWaitOne();
        new DebugHelper().spinI();
        new DecoyTasks().countToTen();
    }
}

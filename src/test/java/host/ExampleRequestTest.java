package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The README's example request, run through the host runner as a user runs it. */
class ExampleRequestTest {

    private static String[] run(String file) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            Runner.main(new String[]{file});
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8).trim().split("\n");
    }

    @Test
    void exampleWritesAndReadsBackTwoRows() throws Exception {
        TestSupport.reset(true);
        String[] lines = run("example/apply-and-read-init-data.json");
        assertEquals(3, lines.length);
        assertTrue(lines[1].contains("\\\"1001\\\":\\\"Apple\\\"") && lines[1].contains("\\\"1002\\\":\\\"Pear\\\""), lines[1]);
        assertTrue(lines[2].contains("{\"fid\":1002,\"flocaleid\":\"en_US\",\"fname\":\"Pear\"}"), lines[2]);
    }

    @Test
    void aFailingStepPrintsItsErrorAndTheNextStepStillRuns() throws Exception {
        TestSupport.reset(true);
        Path request = Files.createTempFile("request", ".json");
        Files.writeString(request, "{\"steps\": [{\"call\": \"no.such.Plugin\"},"
                + " {\"call\": \"kd.bos.inte.service.InteServiceImpl#getDateFormat\", \"args\": [1, 2]},"
                + " {\"query\": \"select count(*) n from t_int_language\"}]}");
        String[] lines = run(request.toString());
        assertEquals("{\"step\":1,\"error\":\"java.lang.ClassNotFoundException: no.such.Plugin\"}", lines[0]);
        assertTrue(lines[1].startsWith("{\"step\":2,\"error\":\"java.lang.NoSuchMethodException"), lines[1]);
        assertEquals("{\"step\":3,\"result\":[{\"n\":0}]}", lines[2]);
    }
}

/*
 * Tests CriarBancoDados.main against a local PostgreSQL database with fixed credentials. One test
 * writes a temporary SQL dump, runs main on it and counts the joined rows. The other passes too
 * few arguments and checks the usage message sent to standard output.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

public class CriarBancoDadosTest {

	@Test
	public void executaODump() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:postgresql:postgres", "postgres", "postgres");
		// Dropping both tables first lets the dump's CREATE TABLE statements succeed when the test
		// is run again.
		con.createStatement().execute("DROP TABLE IF EXISTS produto, fornecedor");
		Path dump = Files.createTempFile("dump", ".sql");
		// The dump mixes a comment line, a semicolon inside the quoted 'Acme; Ltda', and a foreign
		// key from produto to fornecedor.
		Files.writeString(dump, "SET client_encoding = 'UTF8';\n-- Tabelas\n"
				+ "CREATE TABLE fornecedor (id integer PRIMARY KEY, nome text);\n"
				+ "CREATE TABLE produto (id serial PRIMARY KEY, fornecedor_id integer REFERENCES fornecedor(id) ON DELETE CASCADE);\n"
				+ "INSERT INTO fornecedor VALUES (1, 'Acme; Ltda');\n"
				+ "INSERT INTO produto (fornecedor_id) VALUES (1);\nINSERT INTO produto (fornecedor_id) VALUES (1);\n");
		CriarBancoDados.main(new String[] {dump.toString(), "postgres", "postgres"});
		ResultSet rs = con.createStatement().executeQuery("SELECT count(*) FROM produto JOIN fornecedor f ON f.id = fornecedor_id");
		rs.next();
		// Two produto rows, each joined to supplier 1, give a count of 2.
		assertEquals(2, rs.getInt(1));
		con.close();
	}

	@Test
	public void mostraOUsoComArgumentosErrados() {
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		PrintStream original = System.out;
		System.setOut(new PrintStream(saida));
		CriarBancoDados.main(new String[] {"dump.sql"});
		System.setOut(original);
		// trim removes any trailing line break before the exact comparison.
		assertEquals("Informe o caminho do dump do banco de dados, o nome de usuario e senha!", saida.toString().trim());
	}
}

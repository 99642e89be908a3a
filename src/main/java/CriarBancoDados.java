/*
 * Loads a SQL dump into PostgreSQL. main needs three arguments: the dump path, the user and the
 * password. createDatabase reads the whole file as UTF-8, separar cuts it into statements, and
 * getIndexOf trims each chunk to its first keyword before it runs on its own prepared statement.
 * Any exception prints its trace and exits with status 1.
 */
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CriarBancoDados {

	public static void main(String[] args) {
		if(args.length == 3) {
			CriarBancoDados cbd = new CriarBancoDados();
			cbd.createDatabase(args[0], args[1], args[2]);
		}
		else {
			System.out.println("Informe o caminho do dump do banco de dados, o nome de usuario e senha!");
		}
	}
	
	private void createDatabase(String caminhoDump, String nomeUsuario, String senhaBanco) {
		FileInputStream fis = null;
		String sql = null;
		int i = 0;
		String [] instrucoes = null;
		try {
			fis = new FileInputStream(caminhoDump);
	        // The URL names the database postgres on the driver's default host and port.
	        Connection destination = DriverManager.getConnection("jdbc:postgresql:postgres", nomeUsuario, senhaBanco);
	        PreparedStatement ps;
	        byte[] bytes = new byte[fis.available()];
	        fis.read(bytes);
	        String source = new String(bytes, "UTF-8");
	        instrucoes = separar(source);
	        for(i = 0;i < instrucoes.length; i++) {
	        	int indice = getIndexOf(instrucoes[i]);
	        	// Chunks holding no listed keyword, such as trailing whitespace, are skipped.
	        	if(indice >= 0) {
	        		// Text before the keyword, such as comment lines, is dropped.
	        		sql = instrucoes[i].substring(indice,instrucoes[i].length());
	        		ps = destination.prepareStatement(sql);
	        		ps.execute();
	        		ps.close();
	        	}
	        }
	        fis.close();
			destination.close();
			System.out.println("O banco de dados foi criado com sucesso...");
		}
		catch(Exception exe) {
			exe.printStackTrace();
			System.exit(1);
		}
	}
	
	/**
	 * Splits the dump on the semicolons outside quotes, $tag$ bodies and -- comments.
	 */
	private String[] separar(String source) {
		StringBuilder texto = new StringBuilder(source);
		Matcher marca = Pattern.compile("[;']|--|\\$\\w*\\$").matcher(source);
		while(marca.find()) {
			// A comment closes at the next newline, and a quote or $tag$ closes at its next
			// identical occurrence.
			String fecha = marca.group().equals("--") ? "\n" : marca.group();
			if(fecha.equals(";")) {
				// The NUL keeps the text's length, so offsets still match source.
				texto.setCharAt(marca.start(), '\0');
				continue;
			}
			int fim = source.indexOf(fecha, marca.end());
			if(fim < 0) {
				// With no closing mark, the rest stays in one chunk.
				break;
			}
			// The next search starts after the closing mark, so semicolons inside it are kept.
			marca.region(fim + fecha.length(), source.length());
		}
		return texto.toString().split("\0");
	}
	
	/**
	 * Returns where the statement starts, the earliest of the keywords, or -1 to skip the chunk.
	 * The text before the one found in this order is searched again; matching is case-sensitive.
	 */
	private int getIndexOf(String sql) {
		int i = sql.indexOf("INSERT");
		if(i == -1) {
			i = sql.indexOf("ALTER");
			if(i == -1) {
				i = sql.indexOf("DELETE");
				if(i == -1) {
					i = sql.indexOf("CREATE");
					if(i == -1) {
						i = sql.indexOf("SELECT");
					}
				}
			}
		}
		// For "CREATE t; INSERT", INSERT is found at 10, and the prefix search finds CREATE at 0,
		// so 0 is returned.
		int anterior = i > 0 ? getIndexOf(sql.substring(0, i)) : -1;
		return anterior >= 0 ? anterior : i;
	}
}

CREATE OR REPLACE TABLE batches (id INT);
INSERT INTO batches VALUES (1), (2), (3);
CREATE OR REPLACE TABLE orders (batch INT, item INT);
CREATE OR REPLACE TABLE load_log (iteration INT);
CREATE OR REPLACE PROCEDURE load_orders(b INT) INSERT INTO orders VALUES (b, 1), (b, 2);
